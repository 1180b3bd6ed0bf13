/*
 * HttpFactoryBase runs exactly one of these two callbacks for each request it delivers, and
 * neither for a request that was cancelled.
 */
package com.ixraren.qudian.data;

/**
 * Receives a factory's answer on the main thread: the parsed result, or the error.
 */
public abstract class HttpEventHandler<T> {

	public abstract void HttpSucessHandler(T result);

	public abstract void HttpFailHandler(HttpErrorInfo errorInfo);
}
