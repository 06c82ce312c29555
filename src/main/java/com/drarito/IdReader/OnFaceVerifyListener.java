/*
 * Declares no methods, so implementing it requires no callbacks at all.
 */
package com.drarito.IdReader;

public interface OnFaceVerifyListener {
}
