package unique.packagename.attachement;

/**
 * Result of a multipart attachment upload.
 */
public class AttachmentUploader {

	public static class Result {
		public final String statusCode;

		public Result(String statusCode) {
			this.statusCode = statusCode;
		}
	}
}
