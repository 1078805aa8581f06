/*
 * Checks the local store of video play positions, keyed by video uuid: insert assigns a row id,
 * update by uuid overwrites the play time, and a lookup returns null when no row or more than one
 * row matches.
 */
package hq88.learn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hq88.learn.app.AppLearn;

import hq88.learn.AppTestBase;
import hq88.learn.model.ModelVideoRecode;

import org.junit.Test;

/** The local store of video play positions. */
public class BusinessVideoRecodeTest extends AppTestBase {

	private static ModelVideoRecode recode(String videoUuid, int playTime) {
		ModelVideoRecode r = new ModelVideoRecode();
		r.setCourseUuid("course1");
		r.setVideoUuid(videoUuid);
		r.setPlayTime(playTime);
		return r;
	}

	@Test
	public void storesFindsAndUpdatesByVideo() {
		BusinessVideoRecode business = new BusinessVideoRecode(AppLearn.getInstance());
		ModelVideoRecode r = recode("c1_1", 30);
		assertTrue(business.insertVideoRecode(r));
		assertTrue(r.getVideoRecodeId() > 0);
		// A uuid with an apostrophe checks that the value goes into the query without breaking it.
		assertTrue(business.insertVideoRecode(recode("O'Neil", 5)));

		assertTrue(business.updateVideoRecodeByVideoUuid(recode("c1_1", 95)));
		// A new object reads the same database.
		ModelVideoRecode found = new BusinessVideoRecode(AppLearn.getInstance()).getModeVideoRecodeByVideoUuid("c1_1");
		assertEquals(r.getVideoRecodeId(), found.getVideoRecodeId());
		assertEquals(95, found.getPlayTime());
		assertEquals(5, business.getModeVideoRecodeByVideoUuid("O'Neil").getPlayTime());
		assertNull(business.getModeVideoRecodeByVideoUuid("c9_9"));
	}

	@Test
	public void twoRecordsOfOneVideoFindNone() {
		BusinessVideoRecode business = new BusinessVideoRecode(AppLearn.getInstance());
		business.insertVideoRecode(recode("c1_1", 30));
		business.insertVideoRecode(recode("c1_1", 40));
		// With two rows for one uuid, the lookup returns null instead of choosing one.
		assertNull(business.getModeVideoRecodeByVideoUuid("c1_1"));
	}
}
