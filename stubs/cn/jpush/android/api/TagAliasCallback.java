// Plain stand-in for the JPush push SDK class cn.jpush.android.api.TagAliasCallback (the JPush push service
// can't be had here), written for this project from the calls the app makes.
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of an alias/tags call; code 0 is success. */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
