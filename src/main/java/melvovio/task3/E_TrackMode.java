package melvovio.task3;

import melvovio.support.Assert;

/**
 * E  T R A C K  M O D E
 *
 * Defines the algorithm used for generating breadcrumb trails.
 */
public enum E_TrackMode {

   OFF, HORIZONTAL, HORIZONTAL_VERTICAL;


   /**
    * Cycles OFF, HORIZONTAL, HORIZONTAL_VERTICAL, then back to OFF. The receiver is ignored; only
    * the argument is used.
    */
   public E_TrackMode advance( final E_TrackMode mode ) {

      Assert.nonnull(mode);

      int indexNext = mode.ordinal() + 1;
      if ( indexNext == E_TrackMode.values().length ) {
         indexNext = 0;
      }

      return E_TrackMode.values()[indexNext];
   }
}
