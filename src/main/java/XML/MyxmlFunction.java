package XML;

/**
 * Holds one Function element of a camera reply: the command it answers, its status (0 for done),
 * and the Value, String and date-imprint state that some replies carry.
 */
public class MyxmlFunction {//Function元素下的子元素相当于MyxmlFunction类
    private int cmd;
    private int status;
    private long value;
    private String string;
    private int dataState;

    public int getCmd() {
        return cmd;
    }
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public long getValue() {
        return value;
    }
    public void setValue(long value) {
        this.value = value;
    }
    public String getString() {
        return string;
    }
    public void setString(String string) {
        this.string = string;
    }
    public int getDataState() {
        return dataState;
    }
    public void setDataState(int dataState) {
        this.dataState = dataState;
    }
}
