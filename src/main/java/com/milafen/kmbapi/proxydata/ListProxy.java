package com.milafen.kmbapi.proxydata;

/**
 * A batch object whose items JsonHelper writes under a single "List" key.
 */
public abstract class ListProxy extends ProxyBase {
	public abstract Object[] getList();
}
