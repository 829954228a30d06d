/*
 * Measures request times to the chat, session and central servers with empty, 10,000-byte and
 * 100,000-byte payloads, plus file downloads checked against an MD5, on a background AsyncTask.
 * runAllTests walks every TestCase except NONE in enum order, runs each three times through
 * runCase, and folds the runs into one TestResult per case. The static cancelled and running flags
 * are shared by all instances; cancel stops the current sweep before its next run and hands null
 * to the listener. Download cases rely on getFileUrl having stored the matching hash in
 * expectedHash.
 */
package com.zenvitor.android.help_classes;

import android.os.AsyncTask;

import com.zenvitor.android.common.rest.request.RequestDownloadFile;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.rest.request.FileTypeRequest;
import com.zenvitor.android.rest.request.SpeedTestRequest;
import com.zenvitor.android.rest.request.ChatSpeedTestRequest;
import com.zenvitor.android.rest.request.SpeedTestUploadRequest;
import com.zenvitor.android.rest.response.BinaryResponse;
import com.zenvitor.android.rest.response.BytesResponse;
import com.zenvitor.android.rest.response.ObjectResponse;
import com.zenvitor.android.rest.response.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ServerSpeedTest {

	private static final int RANDOM_BYTES_SMALL = 10000;
	private static final int RANDOM_BYTES_MEDIUM = 100000;
	private static final int RUNS_PER_TEST = 3;
	private final ProfileContext profile;
	/**
	 * Reset to false at the start of each sweep, so a cancel issued before a sweep begins has no
	 * effect on it.
	 */
	public volatile static boolean cancelled = false;
	/**
	 * True from the start of doInBackground until onPostExecute, which also runs after a cancel
	 * because the null result still arrives there.
	 */
	public volatile static boolean running = false;

	public interface ResultListener {
		void onResult(Map<TestCase, TestResult> results);
	}

	/**
	 * Holds one run's time in ms and a success count of 0 or 1; runAllTests reuses the first run's
	 * object for the combined totals.
	 */
	public class TestResult {
		private long averageTime;
		private int successCount;
		private TestCase testCase;
		private EntityTypes.LatencyMode metric;
		private long payloadSize;
		private int runCount;

		public TestResult(TestCase testCase, EntityTypes.LatencyMode metric, long payloadSize) {
			this.testCase = testCase;
			this.metric = metric;
			this.payloadSize = payloadSize;
		}

		public int getTotalCount() {
			return runCount;
		}

		public void setRunCount(int runCount) {
			this.runCount = runCount;
		}

		public int getValidCount() {
			return successCount;
		}

		public void setSuccessCount(int successCount) {
			this.successCount = successCount;
		}

		public long getAverageTime() {
			return averageTime;
		}

		public void setAverageTime(long averageTime) {
			this.averageTime = averageTime;
		}

		public EntityTypes.LatencyMode getMetric() {
			return metric;
		}

	}

	public enum TestCase {
		NONE,
		CHAT_SERVER_EMPTY,
		CHAT_SERVER_SMALL,
		CHAT_SERVER_MEDIUM,
		SESSION_SERVER_EMPTY,
		SESSION_SERVER_SMALL,
		SESSION_SERVER_MEDIUM,
		CENTRAL_SERVER_EMPTY,
		CENTRAL_SERVER_SMALL,
		CENTRAL_SERVER_MEDIUM,
		DOWNLOAD_FILE_SMALL,
		UPLOAD_FILE_SMALL,
		DOWNLOAD_FILE_MEDIUM,
		UPLOAD_FILE_MEDIUM
	}

	/**
	 * Download URLs by file size, filled by getFileUrl and cleared at the end of each sweep.
	 */
	public Map<FileTypeRequest.FileSize, String> testUrls;
	/**
	 * Random payloads keyed by byte count, so every run of one size sends the same bytes within a
	 * sweep.
	 */
	public Map<Integer, byte[]> randomBuffers;
	/**
	 * Written by the download stream reader and read back for the MD5 check in the same call.
	 */
	private byte[] downloadedBytes;
	/**
	 * Hash of the most recently looked-up file; a lookup for the other size overwrites it.
	 */
	private String expectedHash;

	public static void cancel() {
		ServerSpeedTest.cancelled = true;
	}

	/**
	 * Returns the task unstarted, so the caller must execute it; the listener is called on the
	 * main thread with the results map, or with null after a cancel.
	 */
	public static AsyncTask<Integer, Integer, Map<TestCase, TestResult>> startTest(final ProfileContext profile, final ResultListener listener) {
		return new AsyncTask<Integer, Integer, Map<TestCase, TestResult>>() {

			@Override
			protected Map<TestCase, TestResult> doInBackground(Integer... params) {
				running = true;
				ServerSpeedTest test = new ServerSpeedTest(profile);
				return test.runAllTests();
			}

			@Override
			protected void onPostExecute(Map<TestCase, TestResult> result) {
				super.onPostExecute(result);
				running = false;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		};
	}

	public ServerSpeedTest(ProfileContext profile) {
		this.profile = profile;
	}

	private Map<TestCase, TestResult> runAllTests() {
		cancelled = false;
		Map<TestCase, TestResult> results = new HashMap<>();
		randomBuffers = new HashMap<>();
		testUrls = new HashMap<>();
		for (TestCase tc : TestCase.values()) {
			if (tc == TestCase.NONE) continue;
			TestResult[] result = new TestResult[RUNS_PER_TEST];
			// Cancel is checked before each run, so a run in progress finishes first; then caches
			// are cleared and null returned with no partial results.
			for (int i = 0; i < RUNS_PER_TEST; i++) {
				if (cancelled) {
					testUrls.clear();
					randomBuffers.clear();
					return null;
				}
				result[i] = runCase(tc);
			}

			// The first run's result carries the time averaged over the successful runs and the summed successes of all runs
			long avgTimeSum = 0;
			int successSum = 0;
			int runCount = result.length;
			for (TestResult r : result) {
				if (r.getValidCount() > 0) {
					avgTimeSum += r.getAverageTime();
				}
				successSum += r.getValidCount();
			}
			// Example: runs taking 120 ms, failing, and 180 ms give sums 300 and 2, so 150 ms; a
			// run with a bad status still had its time set but adds nothing because its count is
			// 0.
			result[0].setAverageTime(successSum > 0 ? avgTimeSum / successSum : 0);
			result[0].setSuccessCount(successSum);
			result[0].setRunCount(runCount);
			results.put(tc, result[0]);
		}

		testUrls.clear();

		randomBuffers.clear();

		return results;
	}

	/**
	 * Creates each size's buffer once per sweep with java.util.Random and returns the cached array
	 * afterwards.
	 */
	private byte[] getRandomBytes(int size) {
		if (!randomBuffers.containsKey(size)) {
			byte[] bytes = new byte[size];
			Random rnd = new Random();
			rnd.nextBytes(bytes);
			randomBuffers.put(size, bytes);
		}
		return randomBuffers.get(size);
	}

	private TestResult runCase(TestCase tc) {
		TestResult result = null;

		switch (tc) {
			case CHAT_SERVER_EMPTY:
				result = measureChatServer(new TestResult(tc, EntityTypes.LatencyMode.LATENCY, 0), null);
				break;
			case CHAT_SERVER_SMALL:
				result = measureChatServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_SMALL), getRandomBytes(RANDOM_BYTES_SMALL));
				break;
			case CHAT_SERVER_MEDIUM:
				result = measureChatServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_MEDIUM), getRandomBytes(RANDOM_BYTES_MEDIUM));
				break;
			case SESSION_SERVER_EMPTY:
				result = measureSessionServer(new TestResult(tc, EntityTypes.LatencyMode.LATENCY, 0), null);
				break;
			case SESSION_SERVER_SMALL:
				result = measureSessionServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_SMALL), getRandomBytes(RANDOM_BYTES_SMALL));
				break;
			case SESSION_SERVER_MEDIUM:
				result = measureSessionServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_MEDIUM), getRandomBytes(RANDOM_BYTES_MEDIUM));
				break;
			case CENTRAL_SERVER_EMPTY:
				result = measureCentralServer(new TestResult(tc, EntityTypes.LatencyMode.LATENCY, 0), null);
				break;
			case CENTRAL_SERVER_SMALL:
				result = measureCentralServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_SMALL), getRandomBytes(RANDOM_BYTES_SMALL));
				break;
			case CENTRAL_SERVER_MEDIUM:
				result = measureCentralServer(new TestResult(tc, EntityTypes.LatencyMode.SPEED, RANDOM_BYTES_MEDIUM), getRandomBytes(RANDOM_BYTES_MEDIUM));
				break;
			case DOWNLOAD_FILE_SMALL:
				result = measureFileDownload(new TestResult(tc, EntityTypes.LatencyMode.SPEED, 0), getFileUrl(FileTypeRequest.FileSize.SMALL));
				break;
			case UPLOAD_FILE_SMALL:
				result = passThrough(new TestResult(tc, EntityTypes.LatencyMode.SPEED, 0), downloadedBytes, expectedHash);
				break;
			case DOWNLOAD_FILE_MEDIUM:
				result = measureFileDownload(new TestResult(tc, EntityTypes.LatencyMode.SPEED, 0), getFileUrl(FileTypeRequest.FileSize.BIG));
				break;
			case UPLOAD_FILE_MEDIUM:
				result = passThrough(new TestResult(tc, EntityTypes.LatencyMode.SPEED, 0), downloadedBytes, expectedHash);
				break;
		}

		return result;

	}

	/**
	 * Times one request from just before execute to its return; the run is a success only for a
	 * status from 100 to 399. If execute or the status check throws, the exception is dropped and
	 * the run keeps a count of 0.
	 */
	private TestResult measureChatServer(TestResult result, byte[] data) {
		try {
			long startTime = System.currentTimeMillis();
			BinaryResponse response = (BinaryResponse) new ChatSpeedTestRequest(profile.getLanguageTools(), result.getMetric(), data).execute();
			long endTime = System.currentTimeMillis();
			result.setAverageTime(endTime - startTime);
			if (response.getStatus() >= 100 && response.getStatus() < 400) {
				result.setSuccessCount(1);
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Same timing and status rule as measureChatServer, sent through the session URLs from the
	 * profile's options.
	 */
	private TestResult measureSessionServer(TestResult result, byte[] data) {
		try {
			long startTime = System.currentTimeMillis();
			BytesResponse response = (BytesResponse) new SpeedTestRequest(profile.getLanguageTools(), profile.getOption().getSessionUrls(), result.getMetric(), data).execute();
			long endTime = System.currentTimeMillis();
			result.setAverageTime(endTime - startTime);
			if (response.getStatus() >= 100 && response.getStatus() < 400) {
				result.setSuccessCount(1);
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Same timing and status rule, sent with SpeedTestUploadRequest and the session account info;
	 * unlike the chat and session cases, failures are logged.
	 */
	private TestResult measureCentralServer(TestResult result, byte[] data) {
		try {
			long startTime = System.currentTimeMillis();
			RawResponse response = (RawResponse) new SpeedTestUploadRequest(SessionManager.getAccountInfo(), result.getMetric(), data).perform();
			long endTime = System.currentTimeMillis();
			result.setAverageTime(endTime - startTime);
			if (response.getStatus() >= 100 && response.getStatus() < 400) {
				result.setSuccessCount(1);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return result;
	}

	/**
	 * Looks the file up once per size per sweep; a failed lookup stores nothing, so the next run
	 * tries again, and an empty string is returned meanwhile.
	 */
	private String getFileUrl(FileTypeRequest.FileSize fileSize) {
		if (!testUrls.containsKey(fileSize)) {
			// The reply names the file's address and its MD5, which the download is checked against.
			try {
				ObjectResponse response = (ObjectResponse) new FileTypeRequest(profile.getLanguageTools(), profile.getOption().getSessionUrls().getTestFileUrl(), fileSize).execute();
				JSONObject json = ResponseJson.parseJson(response.getBody());
				testUrls.put(fileSize, json.getString("url"));
				expectedHash = json.getString("hash");
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}

		return testUrls.containsKey(fileSize) ? testUrls.get(fileSize) : "";
	}

	/**
	 * The elapsed time includes reading the whole body into downloadedBytes. A good status gives a
	 * success, which is withdrawn if the MD5 of the bytes differs from expectedHash; any other
	 * exception also marks the run failed.
	 */
	private TestResult measureFileDownload(TestResult result, String url) {
		try {
			long startTime = System.currentTimeMillis();
			Response response = (Response) new RequestDownloadFile(url, new IStreamReader() {
				@Override
				public void readStream(InputStream inputStream, int size) throws IOException {
					downloadedBytes = ServerSpeedTest.this.readStream(inputStream);
				}
			}, 0).perform();
			long endTime = System.currentTimeMillis();
			result.setAverageTime(endTime - startTime);
			if (response.getStatus() >= 100 && response.getStatus() < 400) {
				result.setSuccessCount(1);
			}
			try {
				Md5Hasher hasher = new Md5Hasher();
				if (hasher.hashBytes(downloadedBytes).compareTo(expectedHash) != 0) {
					result.setSuccessCount(0);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} catch (Exception ignored) {
			result.setSuccessCount(0);
		}

		return result;
	}

	private TestResult passThrough(TestResult result, byte[] downloadedBytes, String expectedHash) {
		return result;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns 0 or less; a null stream yields a
	 * one-byte array.
	 */
	protected byte[] readStream(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(1024);

			int count = 0;
			while ((count = inputStream.read(buffer)) > 0) {
				bufferStream.write(buffer, 0, count);
			}

			return bufferStream.toByteArray();
		} else {
			return new byte[1];
		}
	}
}
