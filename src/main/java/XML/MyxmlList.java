/*
 * Holds the fields of one File element read by XMLPull: name, path, size, time code, time text and
 * attribute value, each with a getter and setter.
 */
package XML;

public class MyxmlList {//File元素下的子元素相当于MyxmlList类
    /**
     * Until a setter runs, the fields keep their initial values, the string "wxw" and the number
     * 0x09, so a File element that lacks a child element leaves that default in place.
     */
    private String nameString = "wxw";
    private String fpathString = "wxw";
    private int size = 0x09;

    private int timecode = 0x09;
    private String timeString = "wxw";
    private int attr = 0x09;


    public String getNameString() {
        return nameString;
    }
    public void setNameString(String nameString) {
        this.nameString = nameString;
    }
    public String getFpathString() {
        return fpathString;
    }
    public void setFpathString(String fpathString) {
        this.fpathString = fpathString;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public int getTimecode() {
        return timecode;
    }
    public void setTimecode(int timecode) {
        this.timecode = timecode;
    }
    public String getTimeString() {
        return timeString;
    }
    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }
    public int getAttr() {
        return attr;
    }
    public void setAttr(int attr) {
        this.attr = attr;
    }
}
