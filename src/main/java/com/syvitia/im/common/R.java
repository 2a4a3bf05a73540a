package com.syvitia.im.common;

public final class R {
  private R() {}
}
