/*
 * Envelope for a reply that carries an error flag and a typed results payload.
 */
package com.braterio.app.bean;

import java.io.Serializable;

/**
 * 非常规的服务端返回格式
 */

public class VideoResponse<T> implements Serializable {
  private static final long serialVersionUID = -686453405647539973L;

  public boolean error;

  public T results;
}
