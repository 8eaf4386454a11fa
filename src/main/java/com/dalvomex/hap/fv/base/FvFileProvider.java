/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behavior.
 */
package com.dalvomex.hap.fv.base;

import androidx.core.content.FileProvider;

public class FvFileProvider extends FileProvider {
}
