/*
 * Loads an XML check report into a CheckDB with a SAX parser, this object serving as content and
 * error handler. The constructor builds the reader; run opens the database, parses the file and
 * closes it. The callbacks share field state: characters appends text to value, startElement
 * clears it, and endElement copies it into number, slogan, desc or moi. endElement writes a check
 * when a rule closes and an error row when a failureInfo closes.
 */
package com.brivatec.invobroker.ossCc.E3G;

import com.brivatec.invobroker.ossCc.CheckDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Oss3gCcLoader extends DefaultHandler {

    // Nodes within a rule / failure
    private String number;
    private String slogan;
    private String desc;
    private String moi;
    // Looking for first attribute within a failure
    private boolean firstAttr = true;
    // XML Node text
    private String value = "";
    // FINITE STATE MACHINE
    // current Xml document state
    public static final int START = 0;
    public static final int RULE = 1;
    public static final int FAILURE = 2;
    public static final int ERROR = 3;
    private int state = START;
    // sql database
    CheckDB db;
    // XML reader
    private XMLReader xr;

    public void run(String inFileName) throws Exception {

        System.out.println("Oss3gCcLoader   \ninput: " + inFileName);

        File inputFile = new File(inFileName);
        if (!inputFile.exists()) {
            System.out.println("Input file " + inFileName + ", does not exist.");
            return;
        }
        System.out.println("Input file size: " + inputFile.length());

        long startTime = System.currentTimeMillis(); // parse & load start

        // Any Throwable from parsing is printed. The database is still closed and the failure is
        // passed on to the caller.
        db.open();
        try (BufferedReader reader = new BufferedReader(new FileReader(inFileName))) {
            InputSource dataSource = new InputSource(reader);
            // parse drives startElement, characters and endElement below, which write checks and
            // errors to db while it is open.
            xr.parse(dataSource);
        } catch (Throwable t) {
            System.out.println("XML parsing error: " + t);
            t.printStackTrace();
            db.close();
            throw new Exception("XML parsing error: " + t, t);
        }
        db.close();
        long endTime = System.currentTimeMillis(); // parse & load end
        long duration = endTime - startTime;
        System.out.println();
        System.out.println("STAT: " + duration + " milliseconds taken to parse & load file " + inFileName);
        System.out.printf("( %1$TM:%1$TS    ", duration);
        System.out.printf("%d min, %d sec )\n", TimeUnit.MILLISECONDS.toSeconds(duration) / 60, TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
    }

    // ------------------------------- SAX parser

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {

        // value is reset on every element start except in the ERROR state, so text gathered for a
        // parent is dropped when a child opens.
        if (state == ERROR) {
            return;
        } else if (name.equals("rule")) {
            state = RULE;
        } else if (name.equals("failureInfo")) {
            state = FAILURE;
        }
        value = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        // Each chunk is trimmed before appending, so text split across calls loses the whitespace
        // at the break: "Cell " then "A" gives "CellA".
        String text = new String(ch, start, length);
        text = text.trim();
        if (text.length() > 0) {
            value += text;
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {

        if (name.equals("number")) {
            number = value;
        } else if (name.equals("slogan")) {
            slogan = value;
        } else if (name.equals("desc")) {
            desc = value;
        } else if (name.equals("rule")) {
            // A check row is written when a rule closes, from the last number, slogan and desc
            // seen.
            db.addCheck(number, slogan, desc);
        } else if (name.equals("nodeThatFailed")) {
            // A failure rebuilds desc from its children in document order: nodeThatFailed N1,
            // moType T, then a=1 and b=2 give "nodeThatFailed: N1, moType: T, attributeInfo: a=1,
            // b=2".
            desc = "nodeThatFailed: " + value;
        } else if (name.equals("moType")) {
            desc = desc + ", moType: " + value;
        } else if (name.equals("moFDN")) {
            moi = value;
        } else if (name.equals("attributeName")) {
            if (firstAttr) {
                desc = desc + ", attributeInfo: " + value;
                firstAttr = false;
            } else {
                desc = desc + ", " + value;
            }
        } else if (name.equals("attributeValue")) {
            desc = desc + "=" + value;
        } else if (name.equals("failureInfo")) {
            // The error uses the last number seen, which is the enclosing rule's unless the
            // failure has its own number element. Resetting firstAttr gives the next failure's
            // first attribute the attributeInfo prefix.
            db.addError(number, moi, desc);
            firstAttr = true;
        }
    }

    // --------------------------------------------------------------

    public Oss3gCcLoader(String dbUri) {

        db = new CheckDB(dbUri, '3');

        // Create a XML reader
        try {
            xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(this);
            xr.setErrorHandler(this);
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Throwable t) {
            // Creation failures are only printed; if xr stays null, run's parse call throws and is
            // reported as an XML parsing error.
            System.out.println("Error creating XML parsing classes: " + t);
        }
    }
}
