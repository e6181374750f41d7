package standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the stand-in for elvivik_android: makes Robolectric reset the simulated world after
 * every test. Robolectric runs resetters only through ShadowProviders (registered in
 * META-INF/services), not for shadows named in robolectric.properties; the shadows themselves
 * come from robolectric.properties, so this one provides none.
 */
public class WorldReset implements ShadowProvider {

	@Override
	public void reset(ClassTracker classTracker) {
		ShadowVideoJNILib.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
