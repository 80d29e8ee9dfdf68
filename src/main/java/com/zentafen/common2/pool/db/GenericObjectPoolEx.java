/*
 * Extends the commons-pool generic object pool so that the factory it was given can be read back,
 * keeping a private copy that the constructor and setFactory both update.
 */
package com.zentafen.common2.pool.db;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class GenericObjectPoolEx<T> extends GenericObjectPool<T> {

	public GenericObjectPoolEx(PoolableObjectFactory<T> factory) {
		super(factory);
		// Needed because the field's null initializer runs after super returns, so without this
		// assignment the copy would stay null.
		this._factory = factory;
	}

	/**
	 * Set by the constructor and through setFactory, alongside the superclass.
	 */
	private PoolableObjectFactory<T> _factory = null;

	public void setFactory(PoolableObjectFactory<T> factory)
			throws IllegalStateException {
		super.setFactory(factory);
		this._factory = factory;
	}

	public PoolableObjectFactory<T> getFactory() {
		return _factory;
	}
}
