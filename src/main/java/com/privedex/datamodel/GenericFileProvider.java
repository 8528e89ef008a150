/*
 * Exposes the AndroidX FileProvider behaviour under a class in this package.
 */
package com.privedex.datamodel;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
