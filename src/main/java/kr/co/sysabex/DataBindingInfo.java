/*
 * Marker class whose annotation carries data-binding build information.
 */
package kr.co.sysabex;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
