/*
 * Unchecked carrier that mput's helper throws when a chunk upload fails, so mput can return those
 * upload results.
 */
package com.alvitra.sef.network.http.server.dropbox;

import java.util.List;

class MputException extends RuntimeException {
  private final List<UploadedFile> uploadResult;

  public MputException(final List<UploadedFile> uploadResult) {
    this.uploadResult = uploadResult;
  }

  public List<UploadedFile> getUploadResult() {
    return uploadResult;
  }
}
