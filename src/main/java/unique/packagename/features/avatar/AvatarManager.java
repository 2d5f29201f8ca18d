package unique.packagename.features.avatar;

import android.content.Context;

import com.voipswitch.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentUploader;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuth;

/**
 * Multipart uploads of the avatar and other attachments to the web API, and the local avatar file.
 */
public class AvatarManager {

	public static final String AVATAR_METHOD = "/avatar";
	private static final String FIELD_NAME = "datafile";
	private static final String AVATAR_FILE = "avatar.jpg";

	public static class MultiPartFile {
		public final String mFilePath;
		public final String mContentType;
		public final String mFieldName;

		public MultiPartFile(String filePath, String contentType, String fieldName) {
			mFilePath = filePath;
			mContentType = contentType;
			mFieldName = fieldName;
		}
	}

	public static File getAvatarFile(Context context) {
		return new File(context.getFilesDir(), AVATAR_FILE);
	}

	/**
	 * POSTs the file as multipart to the web API method with the user's Basic auth; the result holds
	 * the HTTP status code as text.
	 */
	public static AttachmentUploader.Result uploadAttachment(String filePath, String contentType, String waMethod) throws IOException {
		String url = VippieApplication.getWAServersProvider().createUri(waMethod);
		File file = new File(filePath);
		HttpEntity entity = MultipartEntityBuilder.create()
				.addBinaryBody(FIELD_NAME, file, ContentType.create(contentType), file.getName())
				.build();
		FastPostHttp.FullResponse response = new FastPostHttpUserAuth().requestFullResponse(entity, url, null);
		Log.d("AvatarManager: upload to " + url + " status " + response.httpResponse);
		return new AttachmentUploader.Result(String.valueOf(response.httpResponse));
	}
}
