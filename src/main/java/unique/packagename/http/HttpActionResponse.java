package unique.packagename.http;

/**
 * The result of an IHttpAction: a status, string results and optionally an error code or a payload.
 */
public class HttpActionResponse {

	public enum Status {
		OK, FAIL, AUTH_FAIL
	}

	private final Status mStatus;
	private String[] mResults;
	private int mErrorCode;
	private Object mObj;

	public HttpActionResponse(Status status, String... results) {
		mStatus = status;
		mResults = results;
	}

	public HttpActionResponse(Status status, int errorCode) {
		mStatus = status;
		mErrorCode = errorCode;
	}

	public HttpActionResponse(Status status, String message, Exception e) {
		this(status, message);
	}

	public HttpActionResponse(Status status, String[] results, Object obj) {
		this(status, results);
		mObj = obj;
	}

	public Status getStatus() {
		return mStatus;
	}

	/** May be null. */
	public String[] getResults() {
		return mResults;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public Object getObj() {
		return mObj;
	}
}
