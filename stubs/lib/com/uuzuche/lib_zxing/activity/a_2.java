// Stand-in for a type of the QR scanner library com.uuzuche.lib_zxing (not served by any registry), known only
// by its shrunk name: the scan host that app.scan.DecodeThread is given. A type only.
package com.uuzuche.lib_zxing.activity;

public interface a_2 {
}
