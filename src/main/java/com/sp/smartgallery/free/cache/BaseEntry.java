/*
 * Empty base type that CacheEntry extends; it adds no fields and no behavior.
 */
package com.sp.smartgallery.free.cache;

public class BaseEntry {
}
