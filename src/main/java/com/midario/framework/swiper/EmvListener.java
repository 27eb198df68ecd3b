/*
 * Narrows the library's EmvControllerListener to a package-private type for the EMV callbacks
 * here.
 */
package com.midario.framework.swiper;

import com.newland.mtype.module.common.emv.EmvControllerListener;

interface EmvListener extends EmvControllerListener {
}
