// Replacement for the JNBT library: player files are gzipped.
package org.jnbt;

public enum NBTCompression { GZIP }
