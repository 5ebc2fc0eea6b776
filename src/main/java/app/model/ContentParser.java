/*
 * Builds a tree of ResultSet, Category, Group, Section and Session objects from SAX events,
 * matching elements by local name and ignoring case. startElement opens a new object for CONTENT,
 * LANGUAGE, GROUP, SECTION or ROW and resets the text buffer, and characters collects text.
 * endElement stores that text in a field of the innermost open object, or, on a closing container
 * tag, fills empty keys from the parent and attaches the child to it. The open objects live in
 * static fields shared by every instance, and after a parse contentSection holds the built tree.
 */
package app.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.util.DateUtils;
import app.util.StringUtils;

public final class ContentParser extends DefaultHandler {

    /**
     * Each static field holds the open object at one nesting level; startElement sets it and the
     * closing tag attaches it to its parent and clears it, while contentSection stays set after
     * the parse.
     */
    public static Category currentLanguage;
    public static Group currentGroup;
    public static Section currentSection;
    public static Session currentRow;
    public static ResultSet contentSection;
    /**
     * True between a start tag and the next end tag; characters appends only while it is set, so
     * text after a nested element closes and before its parent closes is dropped.
     */
    public Boolean inElement;
    /**
     * Holds the text since the most recent start tag, which for a leaf element is its whole text;
     * it stays null until the first start tag.
     */
    public StringBuffer textBuffer;

    public ContentParser() {
        this.textBuffer = null;
        this.inElement = Boolean.FALSE;
    }

    @Override
    public final void characters(final char[] array, final int start, final int length) {

        // SAX may deliver one text run in several calls, and each chunk is appended, so split text
        // is joined.
        if (inElement) {

            // Literal "\n" sequences in the text are turned into real line breaks. For example,
            // the six characters a\nb\n become "a", newline, "b", newline.
            XmlTextHandler.appendText(this.textBuffer, array, start, length);
        }
    }

    @Override
    public final void endElement(final String s, final String str, final String s2) {

        // Cleared first so that whitespace between this end tag and the next start tag is not
        // collected.
        inElement = Boolean.FALSE;

        // CONFIG goes to the innermost open object, checked from the row outward; for example, a
        // CONFIG inside a SECTION with no ROW open sets that section's code.
        if (str.equalsIgnoreCase("CONFIG")) {

            if (ContentParser.currentRow != null) {
                ContentParser.currentRow.key = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentSection != null) {
                ContentParser.currentSection.code = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentGroup != null) {
                ContentParser.currentGroup.title = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentLanguage != null) {
                ContentParser.currentLanguage.code = this.textBuffer.toString();
                return;
            }

            // CONFIG directly under CONTENT becomes query, the fallback for empty language codes.
            if (ContentParser.contentSection != null) {
                ContentParser.contentSection.query = this.textBuffer.toString();
            }

            return;
        }

        // GLOBALID has no fallback: a row takes it as code, a section as globalId, a group as
        // subtitle, and outside any group it is ignored.
        if (str.equalsIgnoreCase("GLOBALID")) {

            if (ContentParser.currentRow != null) {
                ContentParser.currentRow.code = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentSection != null) {
                ContentParser.currentSection.globalId = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentGroup != null) {
                ContentParser.currentGroup.subtitle = this.textBuffer.toString();
            }

            return;
        }

        // TAG text becomes a row's notes, a section's tag or a group's code, and outside any group
        // it is ignored.
        if (str.equalsIgnoreCase("TAG")) {

            if (ContentParser.currentRow != null) {
                ContentParser.currentRow.notes = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentSection != null) {
                ContentParser.currentSection.tag = this.textBuffer.toString();
                return;
            }

            if (ContentParser.currentGroup != null) {
                ContentParser.currentGroup.code = this.textBuffer.toString();
            }

            return;
        }

        // The remaining tags count only inside an open LANGUAGE, and deeper tags only when every
        // enclosing level is open, so a ROW end with no open SECTION is never added anywhere.
        if (ContentParser.currentLanguage != null) {

            if (str.equalsIgnoreCase("CODE")) {
                ContentParser.currentLanguage.name = this.textBuffer.toString();
            }

            else if (str.equalsIgnoreCase("LANGUAGE")) {

                // Each fallback here and below reads the parent as it stands when the child
                // closes. A parent value is inherited only if its text came before the child,
                // because the parent's own fallback runs later, when the parent closes.
                if (StringUtils.isEmpty(ContentParser.currentLanguage.code)) {
                    ContentParser.currentLanguage.code = ContentParser.contentSection.query;
                }

                // contentSection is expected to exist from an earlier CONTENT start tag; without
                // it these steps throw NullPointerException.
                ContentParser.contentSection.categories.add(ContentParser.currentLanguage);
                ContentParser.currentLanguage = null;
            }

            if (ContentParser.currentGroup != null) {

                if (str.equalsIgnoreCase("NAME")) {
                    ContentParser.currentGroup.label = this.textBuffer.toString();
                }

                else if (str.equalsIgnoreCase("LAYOUT")) {

                    final String layoutText = this.textBuffer.toString();

                    try {
                        // For example, "12" gives 12, while "12.0" or " 12" fails to parse.
                        ContentParser.currentGroup.sortOrder = Integer.parseInt(layoutText);
                    } catch (Exception e) {
                        // an invalid layout number keeps the previous value
                    }
                }

                else if (str.equalsIgnoreCase("GROUP")) {

                    // A group with no CONFIG or TAG text takes its title from the language code
                    // and its code from the language label, as they stand when the group closes.
                    if (StringUtils.isEmpty(ContentParser.currentGroup.title)) {
                        ContentParser.currentGroup.title = ContentParser.currentLanguage.code;
                    }

                    if (StringUtils.isEmpty(ContentParser.currentGroup.code)) {
                        ContentParser.currentGroup.code = ContentParser.currentLanguage.label;
                    }

                    ContentParser.currentLanguage.groups.add(ContentParser.currentGroup);
                    ContentParser.currentGroup = null;
                }

                if (ContentParser.currentSection != null) {

                    if (str.equalsIgnoreCase("HEADER")) {
                        ContentParser.currentSection.header = this.textBuffer.toString();
                    }

                    else if (str.equalsIgnoreCase("SECTION")) {

                        // For example, if the group's CONFIG "g1" came before this section, an
                        // empty section code becomes "g1"; if it comes after, the section code
                        // stays empty.
                        if (StringUtils.isEmpty(ContentParser.currentSection.code)) {
                            ContentParser.currentSection.code = ContentParser.currentGroup.title;
                        }

                        if (StringUtils.isEmpty(ContentParser.currentSection.tag)) {
                            ContentParser.currentSection.tag = ContentParser.currentGroup.code;
                        }

                        ContentParser.currentGroup.subgroups.add(ContentParser.currentSection);
                        ContentParser.currentSection = null;
                    }

                    // Row fields take the element text as is, except DATE and ENDDATE, which are
                    // parsed into dates.
                    if (ContentParser.currentRow != null) {

                        if (str.equalsIgnoreCase("TITLE")) {
                            ContentParser.currentRow.title = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("DETAILS")) {
                            ContentParser.currentRow.localTitle = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("DISTANCE")) {
                            ContentParser.currentRow.room = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("LOCATION")) {
                            ContentParser.currentRow.track = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("ENCODING")) {
                            ContentParser.currentRow.speaker = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("EXTRA")) {
                            ContentParser.currentRow.company = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("TYPE")) {
                            ContentParser.currentRow.bio = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("TAG")) {
                            ContentParser.currentRow.notes = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("USER")) {
                            ContentParser.currentRow.link = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("URL")) {
                            ContentParser.currentRow.fallbackCode = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("THUMB")) {
                            ContentParser.currentRow.language = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("IMAGE")) {
                            ContentParser.currentRow.level = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("BLOCKED")) {
                            ContentParser.currentRow.startTime = this.textBuffer.toString();
                        }

                        else if (str.equalsIgnoreCase("DATE")) {

                            final String dateText = this.textBuffer.toString();
                            // The pattern has no zone field, so the text is read in
                            // DateUtils.getDefaultDstZone(). parse(String) ignores trailing text, such
                            // as fractional seconds or a zone suffix. The lenient default rolls
                            // out-of-range parts over instead of failing.
                            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                            try {
                                format.setTimeZone(DateUtils.getDefaultDstZone());
                                ContentParser.currentRow.startDate = format.parse(dateText);
                            } catch (ParseException e) {
                                // an unparsable date leaves the field unchanged
                            }
                        }

                        else if (str.equalsIgnoreCase("ENDDATE")) {

                            final String dateText = this.textBuffer.toString();
                            // Parsed the same way as DATE, into endDate.
                            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                            try {
                                format.setTimeZone(DateUtils.getDefaultDstZone());
                                ContentParser.currentRow.endDate = format.parse(dateText);
                            } catch (ParseException e) {
                                // an unparsable date leaves the field unchanged
                            }
                        }

                        else if (str.equalsIgnoreCase("ROW")) {

                            // A row with no CONFIG of its own gets the section's code if the
                            // section's CONFIG, say "s1", came before this row.
                            if (StringUtils.isEmpty(ContentParser.currentRow.key)) {
                                ContentParser.currentRow.key = ContentParser.currentSection.code;
                            }

                            if (StringUtils.isEmpty(ContentParser.currentRow.notes)) {
                                ContentParser.currentRow.notes = ContentParser.currentSection.tag;
                            }

                            ContentParser.currentSection.rows.add(ContentParser.currentRow);
                            ContentParser.currentRow = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void startElement(final String s, final String s2, final String s3, final Attributes attributes) {

        inElement = Boolean.TRUE;
        // Every start tag, known or not, replaces the buffer, so a parent's text before a child
        // element is discarded.
        textBuffer = new StringBuffer();

        // A new CONTENT replaces the whole result tree; the other static levels are not reset
        // here.
        if (s2.equalsIgnoreCase("CONTENT")) {
            ContentParser.contentSection = new ResultSet();
        }

        else if (s2.equalsIgnoreCase("LANGUAGE")) {
            ContentParser.currentLanguage = new Category();
        }

        else if (s2.equalsIgnoreCase("GROUP")) {
            ContentParser.currentGroup = new Group();
        }

        else if (s2.equalsIgnoreCase("SECTION")) {
            ContentParser.currentSection = new Section();
        }

        else if (s2.equalsIgnoreCase("ROW")) {
            ContentParser.currentRow = new Session();
        }
    }
}
