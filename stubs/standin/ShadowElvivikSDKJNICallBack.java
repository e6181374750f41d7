package standin;

import com.velrenor.sdk.ElvivikSDKJNICallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native half of the SDK's callbacks in elvivik_android (not the real library):
 * SetJNIObjectClass registers the object, and from then on World calls its JNICallback* methods
 * when things happen, until the library is closed.
 */
@Implements(ElvivikSDKJNICallBack.class)
public class ShadowElvivikSDKJNICallBack {

	@RealObject
	private ElvivikSDKJNICallBack real;

	@Implementation
	protected void SetJNIObjectClass() {
		World.setCallback(real);
	}
}
