// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only the members this app calls, written from its calls.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/** Asked before every TakePhoto call made through TakePhotoInvocationHandler; the call runs on GRANTED or NOT_NEED. */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
