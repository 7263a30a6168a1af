package de.drasabex.mrrecord.android;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a bundle of extras from an XML resource whose first element must carry the expected root
 * tag, using the framework's own extras parsing; any failure surfaces as
 * Resources.NotFoundException with the cause attached.
 */
public final class ResourceBundleParser {

    public static Bundle parseExtrasFromXml(Resources resources, int xmlResourceId) {
        return parseBundleFromXml(resources, "extras", xmlResourceId);
    }

    public static Bundle parseBundleFromXml(Resources resources, String rootTag, int xmlResourceId) {
        final XmlResourceParser parser = resources.getXml(xmlResourceId);
        try {
            int eventType;
            // Skips prolog events until the first start tag, or stops at the document end if there
            // is none.
            do {
                eventType = parser.next();
            } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
            if (eventType != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            if (!parser.getName().equals(rootTag)) {
                throw new XmlPullParserException("Unknown start tag. Should be '" + rootTag + "'");
            }
            Bundle result = new Bundle();
            resources.parseBundleExtras(parser, result);
            return result;
        } catch (Exception e) {
            final Resources.NotFoundException exc = new Resources.NotFoundException();
            exc.initCause(e);
            throw exc;
        } finally {
            parser.close();
        }
    }

}
