/*
 * Tests chapter caching. VideoCacheService and FileDownloader fetch a video from the local server
 * into the hq88Download folder of the first storage volume, and report progress to a listener.
 * They keep their state in the per-user table filedownloguser2, which setup creates with one row
 * for chapter c1_2. The listener checks that every report names the url, and it records sizes and
 * finished paths. row() reads the stored row back as one pipe-joined string, so a single
 * assertEquals checks state, sizes, path and flags. Finished files differ from the served bytes
 * until they are decrypted in place.
 */
package hq88.learn.downlond;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hq88.learn.app.AppLearn;

import hq88.learn.AppTestBase;
import hq88.learn.service.VideoCacheService;
import hq88.learn.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Offline cache downloads: VideoCacheService and FileDownloader against the stand-in's video files. */
public class FileDownloaderTest extends AppTestBase {

	private String url;
	private byte[] video;
	private File dir;
	/**
	 * Each entry is {bytes so far, total length}, in reporting order.
	 */
	private final List<long[]> sizes = new ArrayList<long[]>();
	private final List<String> finished = new ArrayList<String>();

	private final DownloadProgressListener listener = new DownloadProgressListener() {
		@Override
		public void onDownloadSize(String filePath, long size, long sizeLength) {
			assertEquals(url, filePath);
			sizes.add(new long[] { size, sizeLength });
		}

		@Override
		public void onDownloadFinish(String savePath) {
			finished.add(savePath);
		}
	};

	@Before
	public void cacheRow() throws Exception {
		// The helper is one per process; each test has a new app and data folder.
		Field single = DBOpenHelper.class.getDeclaredField("dBOpenHelper");
		// Clearing the static field makes the next getinstance open the database of the current
		// test's app.
		single.setAccessible(true);
		single.set(null, null);
		loginAs("lisi");
		url = "http://127.0.0.1:" + server.port() + "/files/video/c1_2.mp4";
		video = server.store().files.get("/files/video/c1_2.mp4");
		dir = new File(Utils.getVolumePathsList(AppLearn.getInstance())[0], "hq88Download");
		// The row ActivityCourseDetail adds when a chapter is cached.
		db().execSQL("CREATE TABLE IF NOT EXISTS filedownloguser2 (_id integer primary key autoincrement, chapterTitle, chapterUuid, courseImagePath, downPath, downlondState INTEGER, totalSize, progressSize, savePath, isDownloading, encryptionState, thread_01, thread_02, thread_03, thread_04)");
		// The row starts with downlondState 1, zero sizes and encryptionState 0.
		db().execSQL("insert into filedownloguser2(chapterTitle, chapterUuid, courseImagePath, downPath, downlondState, totalSize, progressSize, savePath, encryptionState) values(?,?,?,?,?,?,?,?,?)",
				new Object[] { "钻石的切工", "c1_2", "", url, 1, 0, 0, new File(dir, "c1_2.mp4").getPath(), 0 });
	}

	@Test
	public void serviceDownloadsChapterEncryptedAndRecordsIt() throws Exception {
		Intent intent = new Intent(AppLearn.getInstance(), VideoCacheService.class).putExtra("chapterUuid", "c1_2")
				.putExtra("downPath", url).putExtra("totalSize", 0L).putExtra("progressSize", 0L);
		VideoCacheService service = startService(VideoCacheService.class, intent).get();
		service.setDownloadProgressListener(listener);
		// Called after the listener is set, so every callback reaches the test.
		service.onStartCommand(intent, 0, 1);
		waitFor(() -> !service.isLoadThreadAlive());

		assertEquals(Arrays.asList(url), finished);
		assertArrayEquals(new long[] { video.length, video.length }, sizes.get(sizes.size() - 1));
		File saved = new File(dir, "c1_2.mp4");
		// After completion: state 2, total and progress both equal to the length, isDownloading 0
		// and encryptionState 1.
		assertEquals("2|" + video.length + "|" + video.length + "|" + saved.getPath() + "|0|1", row());
		byte[] bytes = Files.readAllBytes(saved.toPath());
		assertFalse(Arrays.equals(video, bytes));
		assertTrue(new FileEnDecryptManager().decryptFile(saved.getPath()));
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void secondStartStopsTheRunningOneAndNextUserKeepsProgressByPath() throws Exception {
		String other = "http://127.0.0.1:" + server.port() + "/files/video/c1_3.mp4";
		VideoCacheService service = startService(VideoCacheService.class, null).get();
		service.setDownloadProgressListener(new DownloadProgressListener() {
			public void onDownloadSize(String filePath, long size, long sizeLength) {}
			public void onDownloadFinish(String savePath) { finished.add(savePath); }
		});
		service.onStartCommand(new Intent().putExtra("downPath", other), 0, 1);
		// The second start stops the first download, so only url finishes.
		service.onStartCommand(new Intent().putExtra("downPath", url), 0, 2);
		waitFor(() -> !service.isLoadThreadAlive());
		// Threads named after the stopped url are joined, so that download cannot write after the
		// test moves on.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (other.equals(t.getName())) {
				t.join();
			}
		}
		assertEquals(Arrays.asList(url), finished);

		loginAs("zhangsan");
		FileService records = new FileService(AppLearn.getInstance());
		// For the next user, FileService saves and reads back per-thread progress keyed by the
		// download path.
		records.save(other, Collections.singletonMap(1, 42L));
		assertEquals(Collections.singletonMap(1, 42L), records.getData(other));
	}

	@Test
	public void stoppedDownloadResumesFromStoredProgress() throws Exception {
		final FileDownloader first = new FileDownloader(AppLearn.getInstance(), url, dir, 1);
		// Stopping from the first progress report makes download return the bytes so far, strictly
		// between zero and the full length, without a finish call.
		long done = first.download(new DownloadProgressListener() {
			@Override
			public void onDownloadSize(String filePath, long size, long sizeLength) {
				first.stopDownloading();
			}

			@Override
			public void onDownloadFinish(String savePath) {
				fail("finished after stop");
			}
		});
		assertTrue(done > 0 && done < video.length);
		// The row stays unfinished: state 1, progress equal to the bytes returned, isDownloading
		// NULL and encryptionState 0.
		assertEquals("1|" + video.length + "|" + done + "|" + new File(dir, "c1_2.mp4").getPath() + "|null|0", row());

		// Marks the part already fetched: a resumed download leaves it as it is.
		RandomAccessFile file = new RandomAccessFile(new File(dir, "c1_2.mp4"), "rw");
		// Overwrites the fetched range with zeros; if those bytes are still zero after the resume,
		// that range was not fetched again.
		file.write(new byte[(int) done]);
		file.close();
		assertEquals(video.length, new FileDownloader(AppLearn.getInstance(), url, dir, 1).download(listener));
		// The first report of the resumed run is already past the stored progress.
		assertTrue(sizes.get(0)[0] > done);
		assertTrue(new FileEnDecryptManager().decryptFile(new File(dir, "c1_2.mp4").getPath()));
		byte[] bytes = Files.readAllBytes(new File(dir, "c1_2.mp4").toPath());
		assertArrayEquals(new byte[(int) done], Arrays.copyOf(bytes, (int) done));
		assertArrayEquals(Arrays.copyOfRange(video, (int) done, video.length), Arrays.copyOfRange(bytes, (int) done, video.length));
	}

	@Test
	public void threadsFetchTheirRanges() throws Exception {
		// With three threads, the reported progress never goes down.
		assertEquals(video.length, new FileDownloader(AppLearn.getInstance(), url, dir, 3).download(listener));
		for (int i = 1; i < sizes.size(); i++) {
			assertTrue(sizes.get(i)[0] >= sizes.get(i - 1)[0]);
		}
		assertEquals(Arrays.asList(url), finished);
		assertTrue(new FileEnDecryptManager().decryptFile(new File(dir, "c1_2.mp4").getPath()));
		assertArrayEquals(video, Files.readAllBytes(new File(dir, "c1_2.mp4").toPath()));
	}

	@Test
	public void missingFileFailsAndLeavesRowUnfinished() throws Exception {
		String missing = "http://127.0.0.1:" + server.port() + "/files/video/none.mp4";
		try {
			// A missing file throws IOException, reports no finish, creates no file and leaves the
			// c1_2 row untouched.
			new FileDownloader(AppLearn.getInstance(), missing, dir, 1).download(listener);
			fail("downloaded a missing file");
		} catch (IOException e) {
			assertTrue(finished.isEmpty());
		}
		assertFalse(new File(dir, "none.mp4").exists());
		assertEquals("1|0|0|" + new File(dir, "c1_2.mp4").getPath() + "|null|0", row());
	}

	private SQLiteDatabase db() {
		// Uses the same helper singleton as the app, so the test reads the app's own tables.
		return DBOpenHelper.getinstance(AppLearn.getInstance()).getWritableDatabase();
	}

	/** downlondState|totalSize|progressSize|savePath|isDownloading|encryptionState of the row. */
	private String row() {
		Cursor c = db().rawQuery("select downlondState, totalSize, progressSize, savePath, isDownloading, encryptionState from filedownloguser2 where downPath=?",
				new String[] { url });
		// The row must exist. A NULL column reads as null, which the concatenation below turns
		// into "null".
		assertTrue(c.moveToFirst());
		String s = c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5);
		c.close();
		return s;
	}
}
