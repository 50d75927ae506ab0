package com.talrizo.core.app;

/**
 * Base of the core library's data models.
 */
public abstract class BaseModel {
}
