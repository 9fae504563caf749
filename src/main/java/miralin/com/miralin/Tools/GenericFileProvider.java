/*
 * FileProvider subclass adding no behaviour; all content-URI handling is inherited.
 */
package miralin.com.miralin.Tools;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
