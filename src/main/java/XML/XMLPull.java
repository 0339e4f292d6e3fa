/*
 * Parses an XML response with a pull parser into two static results: one MyxmlFunction built from
 * the Function element, and a list holding one MyxmlList per File element. The parser walks the
 * events in order and remembers the current leaf element name, so that the next text event knows
 * which setter to call. Because the results are static, every caller sees the outcome of the most
 * recent parse.
 */
package XML;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPull {

    /**
     * Replaced only when a Function start tag is seen, so a document without one leaves the object
     * from the previous parse here.
     */
    public static MyxmlFunction function = null;  //Function子元素只有一个，定义静态类对象
    /**
     * Recreated at the start of each document and filled as each File element closes.
     */
    public static List<MyxmlList> myxmlLists = null;  //File子元素有多个，存在链表中

    /**
     * Set when a Cmd text equals 2008 and cleared by the next Status, which then also stores its
     * value as the data state.
     */
    public boolean isDataState = false;

    private Context mContext;
    private String string = new String();
    private final String fileName = "myPullXML.xml";

    /*解析xml解析思路；
    1、判断事件类型
    2、开始事件时，解析自定义model,
    3、触底事件时，添加java项到相应model集中
     */
    public String pullXMLResolve(InputStream inputStream) {  //针对datastate的解析：首先针对2008进行解析；
        // Always returns "ok": any parse or number-format failure is caught and printed, and the
        // static results stay as they were filled up to that point.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");

            int eventCode = xpp.getEventType();
            MyxmlList myxmlList = null;  //当前正在解析的File元素
            StringBuffer stringBuffer = null;
            // Name of the leaf element whose text comes next, or null when the coming text belongs
            // to no tracked element.
            String leafTag = null;
            while (XmlPullParser.END_DOCUMENT != eventCode) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        myxmlLists = new ArrayList<MyxmlList>();
                        stringBuffer = new StringBuffer();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("root".equals(xpp.getName())) {
                            // Only the names of root's first two attributes go into the buffer,
                            // separated by tabs. A root with fewer than two attributes makes these
                            // calls throw, which ends the parse.
                            String tag0 = xpp.getAttributeName(0);
                            String tag1 = xpp.getAttributeName(1);
                            stringBuffer.append("root").append("\t\t");
                            stringBuffer.append(tag0).append("\t");
                            stringBuffer.append(tag1).append("\n");
                        } else if ("Function".equals(xpp.getName())) {
                            function = new MyxmlFunction();
                        } else if ("Cmd".equals(xpp.getName())) {
                            leafTag = "Cmd";
                        } else if ("Status".equals(xpp.getName())) {
                            leafTag = "Status";
                        } else if ("Value".equals(xpp.getName())) {
                            leafTag = "Value";
                        } else if ("String".equals(xpp.getName())) {
                            leafTag = "String";
                        } else if ("File".equals(xpp.getName())) {
                            // Starts a fresh record; the leaf text events below fill its fields,
                            // and the matching end tag adds it to the list.
                            myxmlList = new MyxmlList();
                        } else if ("NAME".equals(xpp.getName())) {
                            leafTag = "NAME";
                        } else if ("FPATH".equals(xpp.getName())) {
                            leafTag = "FPATH";
                        } else if ("SIZE".equals(xpp.getName())) {
                            leafTag = "SIZE";
                        } else if ("TIMECODE".equals(xpp.getName())) {
                            leafTag = "TIMECODE";
                        } else if ("TIME".equals(xpp.getName())) {
                            leafTag = "TIME";
                        } else if ("ATTR".equals(xpp.getName())) {
                            leafTag = "ATTR";
                        } else {
                            leafTag = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (leafTag != null) {
                            if ("Cmd".equals(leafTag)) {
                                // Example: Cmd 2008 followed by Status 0 sets cmd to 2008 and
                                // raises isDataState; Status then stores 0 as both data state and
                                // status and lowers the flag. With any other Cmd value, Status
                                // sets only the status. The text must be exactly 2008, with no
                                // surrounding whitespace, to match.
                                if (xpp.getText().equals("2008")) {
                                    Log.i("XMLPULL", "-----------解析2008-----------");
                                    isDataState = true;
                                }
                                // Non-numeric text makes parseInt throw, and the outer catch then
                                // ends parsing early.
                                function.setCmd(Integer.parseInt(xpp.getText()));
                            } else if ("Status".equals(leafTag)) {
                                if (isDataState) {
                                    function.setDataState(Integer.parseInt(xpp.getText()));
                                    isDataState = false;
                                }
                                function.setStatus(Integer.parseInt(xpp.getText()));
                            } else if ("String".equals(leafTag)) {
                                function.setString(xpp.getText());
                            } else if ("Value".equals(leafTag)) {
                                function.setValue(Long.parseLong(xpp.getText()));
                            } else if ("NAME".equals(leafTag)) {
                                myxmlList.setNameString(xpp.getText());

                            } else if ("FPATH".equals(leafTag)) {
                                myxmlList.setFpathString(xpp.getText());
                            } else if ("SIZE".equals(leafTag)) {
                                myxmlList.setSize(Integer.parseInt(xpp.getText()));
                            } else if ("TIMECODE".equals(leafTag)) {
                                myxmlList.setTimecode(Integer.parseInt(xpp.getText()));
                            } else if ("TIME".equals(leafTag)) {
                                myxmlList.setTimeString(xpp.getText());
                            } else if ("ATTR".equals(leafTag)) {
                                myxmlList.setAttr(Integer.parseInt(xpp.getText()));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Function".equals(xpp.getName())) {
                        } else if ("File".equals(xpp.getName())) {
                            // A record is added only when File closes, so a document cut off
                            // inside a File never adds that last record.
                            myxmlLists.add(myxmlList);
                            log.log_str("xmllist_namestr", myxmlList.getNameString());
                            myxmlList = null;
                        }

                        // Clearing the leaf here keeps whitespace between elements, such as the
                        // newline after </NAME>, from reaching the setter of the element that just
                        // closed.
                        leafTag = null;


                }
                eventCode = xpp.next();
            }

            // Logs a summary: the Function's cmd, string and status when there are no File
            // records, otherwise the first record's time code.
            if (myxmlLists.size() == 0) {
                log.log_int(function.getCmd());
                log.log_str("xmlfunction", function.getString());
                log.log_int("xmlfunction_status", function.getStatus());
            } else {
                log.log_int("xmllist", myxmlLists.get(0).getTimecode());

            }


        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "ok";
    }

    //保存
    private void savedXML(String fileName, String str) {
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any existing file of that name with the new contents, readable
            // only by this app.
            fos = mContext.openFileOutput(fileName,
                    Context.MODE_PRIVATE);

            byte[] byteArray = str.getBytes();

            fos.write(byteArray);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取
    private InputStream readXML(String fileName) {
        FileInputStream fis = null;
        try {
            // Returns null when the file does not exist; otherwise the caller must close the
            // stream.
            fis = mContext.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fis;
    }
}
