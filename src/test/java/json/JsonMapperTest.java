/*
 * Round-trips a UserProfile through JsonMapper's toJson and fromJson. It checks that the
 * constructor values, plain strings, the nested participant with its tag list, a Date and a list
 * of Venue objects come back equal.
 */
package json;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import app.model.Participant;
import app.model.UserProfile;
import app.model.Venue;

/** The saved user profile: JSON text and back, with its nested participant, a date and lists. */
public class JsonMapperTest {

    @Test
    public void userProfileRoundTrip() {
        UserProfile profile = new UserProfile(2, 7);
        profile.firstName = "Ann";
        profile.account = new Participant();
        profile.account.bib = "12";
        profile.account.tags.add("photo");
        profile.account.result.startDate = new Date(5000);
        Venue split = new Venue();
        split.name = "5K";
        split.rating = 1350;
        profile.account.result.laps.add(split);

        JsonMapper mapper = new JsonMapper();
        // fromJson takes the target class and returns Object, so the copy is cast back.
        UserProfile copy = (UserProfile) mapper.fromJson(UserProfile.class, mapper.toJson(profile));

        assertEquals(2, copy.role);
        assertEquals(7, copy.ownerId);
        assertEquals("Ann", copy.firstName);
        // lastName was never set, and the copy holds an empty string rather than null.
        assertEquals("", copy.lastName);
        assertEquals("12", copy.account.bib);
        assertEquals("photo", copy.account.tags.get(0));
        assertEquals(new Date(5000), copy.account.result.startDate);
        assertEquals("5K", copy.account.result.laps.get(0).name);
        assertEquals(1350, copy.account.result.laps.get(0).rating);
    }
}
