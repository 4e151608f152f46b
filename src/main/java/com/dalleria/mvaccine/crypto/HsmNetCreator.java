/*
 * Parcelable creator that reads nothing from the parcel and returns the shared KSHsmNet.INSTANCE;
 * newArray allocates an empty typed array.
 */
package com.dalleria.mvaccine.crypto;

import android.os.Parcel;
import android.os.Parcelable;

final class HsmNetCreator implements Parcelable.Creator {
   @Override
   public KSHsmNet createFromParcel(Parcel source) {
      return KSHsmNet.INSTANCE;
   }

   @Override
   public KSHsmNet[] newArray(int size) {
      return new KSHsmNet[size];
   }
}
