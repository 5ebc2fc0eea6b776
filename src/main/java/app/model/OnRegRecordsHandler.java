/*
 * SAX callbacks that build Event2 records from Record elements, filling each record and a parallel
 * Participant from a child element's collected text when that element closes. Text buffering and
 * the parseInt, parseDate and parseDuration helpers come from XmlTextHandler, and the loader reads
 * records once the parse returns.
 */
package app.model;

import java.util.ArrayList;
import java.util.TimeZone;

import org.xml.sax.Attributes;

/**
 * SAX handler that collects one Event2 per Record element. The participant details are attached as
 * its schedule only when they carry a team and a rank.
 */
public final class OnRegRecordsHandler extends XmlTextHandler {
	
	/**
	 * Recreated whenever a Records or ReportData element opens, so only records after the last
	 * such wrapper remain.
	 */
	public ArrayList<Event2> records = new ArrayList();
	
	public Event2 currentRecord = null;
	public Participant currentDetail = null; // current record's participant info
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri,localName,qName,attributes);
		if (localName.equalsIgnoreCase("Records") ||
			localName.equalsIgnoreCase("ReportData"))
			records = new ArrayList();
		else if (localName.equalsIgnoreCase("Record")) {
			// A new Record replaces any unfinished one without adding it to the list.
			currentRecord = new Event2();
			currentDetail = new Participant();
		}
	}
	@Override
    public void endElement(String uri, String localName, String qName) {
		reading = false;
		// Elements outside a Record are ignored.
		if (currentRecord==null) return;
		else {
			// The participant is filled first, so EventId, EventName, EventDate and Distance also
			// set the matching Event2 fields below.
			if (currentDetail!=null) {
				if (localName.equalsIgnoreCase("EventId")) currentDetail.raceId = parseInt();
				else if (localName.equalsIgnoreCase("EntryId")) currentDetail.categoryId = parseInt();
				else if (localName.equalsIgnoreCase("OnRegId")) currentDetail.teamId = parseInt();
				else if (localName.equalsIgnoreCase("Distance")) currentDetail.distanceTitle = buffer.toString();
				else if (localName.equalsIgnoreCase("Category")) currentDetail.annotations = buffer.toString();
				else if (localName.equalsIgnoreCase("EventName")) currentDetail.event = buffer.toString();
				else if (localName.equalsIgnoreCase("EventDate")) currentDetail.result.startDate = parseDate(TimeZone.getDefault());
				else if (localName.equalsIgnoreCase("TimeRace")) currentDetail.result.startOffset = parseDuration();
				else if (localName.equalsIgnoreCase("PosAll")) currentDetail.result.stepCount = parseInt();
				else if (localName.equalsIgnoreCase("PosSex")) currentDetail.result.strokeCount = parseInt();
				else if (localName.equalsIgnoreCase("PosCat")) currentDetail.result.descent = parseInt();
				else if (localName.equalsIgnoreCase("Record")) {
					// Needs a positive OnRegId and a positive step count, which PosAll fills; for
					// example OnRegId 0 leaves schedule unset.
					if (currentDetail.teamId>0 && currentDetail.result.getStepCount()>0)
						currentRecord.schedule = currentDetail;
					currentDetail = null;
				}
			}
			if (localName.equalsIgnoreCase("EventId")) currentRecord.eventId = parseInt();
			else if (localName.equalsIgnoreCase("EventName")) currentRecord.title = buffer.toString();
			else if (localName.equalsIgnoreCase("EventDate")) currentRecord.date = parseDate(TimeZone.getDefault());
			else if (localName.equalsIgnoreCase("EventStartDate")) currentRecord.date = parseDate(TimeZone.getDefault());
			else if (localName.equalsIgnoreCase("EventEndDate")) currentRecord.startDate = parseDate(TimeZone.getDefault());
			else if (localName.equalsIgnoreCase("SignupStatus")) {
				String status = buffer.toString();
				// Any other status text leaves statusCode unchanged.
				if (status.equalsIgnoreCase("SUBSCRIBED")) currentRecord.statusCode = 1;
				else if (status.equalsIgnoreCase("NOT-SUBSCRIBED")) currentRecord.statusCode = 2;
			}
			else if (localName.equalsIgnoreCase("SignupUrl")) currentRecord.customUrl = buffer.toString();
			else if (localName.equalsIgnoreCase("EventDiscountPct")) currentRecord.progressPercent = parseInt();
			else if (localName.equalsIgnoreCase("Distance")) {
				// Each Distance element adds one Event3 to sessions, while the participant keeps
				// only the last distance title.
				Event3 distance = new Event3();
				distance.location = buffer.toString();
				currentRecord.sessions.add(distance);
			}
			else if (localName.equalsIgnoreCase("Record")) {
				// The participant branch above has already seen this same Record close, so
				// schedule is settled before the record is stored.
				records.add(currentRecord);
				currentRecord = null;
			}
		}
	}
}
