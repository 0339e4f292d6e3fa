/*
 * Feeds camera replies as UTF-8 bytes through XMLPull and checks what it leaves in its two static
 * results: function, built from a Function reply, and myxmlLists, with one record per File
 * element. Each test resets both fields, then parses, then reads those fields, so the assertions
 * depend on XMLPull keeping state between calls.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import XML.MyxmlList;
import XML.XMLPull;

/** XMLPull, the one parser of every camera reply. */
@RunWith(RobolectricTestRunner.class)
public class XMLPullTest {

    @Before
    public void fresh() {
        // Clearing both results first keeps one test's parse from showing through in the next; the
        // assertNull checks rely on this.
        XMLPull.function = null;
        XMLPull.myxmlLists = null;
    }

    /**
     * Encodes as UTF-8, matching the encoding the replies declare.
     */
    private static void parse(String xml) {
        new XMLPull().pullXMLResolve(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aFunctionReplyGivesItsCmdStatusValueAndString() {
        parse("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3017</Cmd>\n<Status>0</Status>\n"
                + "<Value>6442450944</Value>\n<String>CARDV</String>\n</Function>\n");
        assertEquals(3017, XMLPull.function.getCmd());
        assertEquals(0, XMLPull.function.getStatus());
        // 6442450944 is greater than 2147483647, the largest int, so Value is held and compared as
        // a long.
        assertEquals(6442450944L, XMLPull.function.getValue());
        assertEquals("CARDV", XMLPull.function.getString());
        assertTrue(XMLPull.myxmlLists.isEmpty());
    }

    @Test
    public void theStatusAfterCmd2008IsTheDateImprintState() {
        // Pairs (2002,3), (2008,1), (2015,0): the data state takes 1, the status after Cmd 2008.
        // Status takes 0, the last pair's.
        parse("<Function>\n<Cmd>2002</Cmd>\n<Status>3</Status>\n<Cmd>2008</Cmd>\n<Status>1</Status>\n"
                + "<Cmd>2015</Cmd>\n<Status>0</Status>\n</Function>");
        assertEquals(1, XMLPull.function.getDataState());
        assertEquals("the last pair's status", 0, XMLPull.function.getStatus());

        // Here 2008 comes first with status 0, so the data state is 0 even though a later pair
        // sets the status to 3.
        parse("<Function>\n<Cmd>2008</Cmd>\n<Status>0</Status>\n<Cmd>2002</Cmd>\n<Status>3</Status>\n</Function>");
        assertEquals(0, XMLPull.function.getDataState());
    }

    @Test
    public void aFileListGivesOneRecordAFile() {
        parse("<LIST>\n<File>\n<NAME>A.MOV</NAME>\n<FPATH>A:\\CARDV\\MOVIE\\A.MOV</FPATH>\n<SIZE>1200000</SIZE>\n"
                + "<TIMECODE>1765900000</TIMECODE>\n<TIME>2026/12/16 18:00:19</TIME>\n<ATTR>32</ATTR>\n</File>\n"
                + "<File>\n<NAME>B.JPG</NAME>\n<FPATH>A:\\CARDV\\PHOTO\\B.JPG</FPATH>\n</File>\n</LIST>");
        assertEquals(2, XMLPull.myxmlLists.size());
        MyxmlList a = XMLPull.myxmlLists.get(0);
        assertEquals("A.MOV", a.getNameString());
        assertEquals("A:\\CARDV\\MOVIE\\A.MOV", a.getFpathString());
        assertEquals(1200000, a.getSize());
        assertEquals(1765900000, a.getTimecode());
        assertEquals("2026/12/16 18:00:19", a.getTimeString());
        assertEquals(32, a.getAttr());
        assertEquals("B.JPG", XMLPull.myxmlLists.get(1).getNameString());
        // B.JPG has no SIZE element, so its size keeps the record's default of 9.
        assertEquals("an absent field keeps its default", 9, XMLPull.myxmlLists.get(1).getSize());
    }

    @Test
    public void aReplyItCannotReadLeavesNoFunction() {
        parse("<html><body>404 Not Found</body></html>");
        assertNull(XMLPull.function);
        parse("not xml at all <");
        assertNull(XMLPull.function);
        // "busy" is not a number, yet Cmd 3016, read before it, is still kept.
        parse("<Function><Cmd>3016</Cmd><Status>busy</Status></Function>");
        assertEquals("read up to the bad status", 3016, XMLPull.function.getCmd());
    }
}
