/*
 * Exception marking a cancelled upload, with a default message text.
 */
package com.velmevio.mobile.connect.transfer

class UploadCancelledException(
    message: String = "Upload cancelado.",
) : Exception(message)
