/*
 * Empty base type that FolderItem extends; it adds no members.
 */
package com.sp.smartgallery.free.item;

public class GalleryBaseItem {
}
