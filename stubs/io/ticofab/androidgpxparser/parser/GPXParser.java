// Stand-in for io.ticofab.androidgpxparser (not served by any registry): reads the <wpt> and <trkpt> points of a GPX file.
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;

public class GPXParser {

    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<WayPoint> wayPoints = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Track points land in the waypoint list here, whereas the real library keeps them
            // under tracks and segments.
            if (event == XmlPullParser.START_TAG && ("wpt".equals(parser.getName()) || "trkpt".equals(parser.getName()))) {
                wayPoints.add(new WayPoint(coordinate(parser, "lat"), coordinate(parser, "lon")));
            }
        }
        return new Gpx(wayPoints);
    }

    private static Double coordinate(XmlPullParser parser, String name) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, name);
        try {
            return Double.valueOf(value);
        } catch (NullPointerException | NumberFormatException e) {
            throw new XmlPullParserException("Bad " + name + " attribute: " + value, parser, e);
        }
    }
}
