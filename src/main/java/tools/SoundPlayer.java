/*
 * Loads one sound resource into a media player and exposes start, stop and release. The
 * constructor realizes and prefetches the player and sets its loop count and full volume up front,
 * so play can start without further loading. If creating the player throws, player stays null, and
 * play, stop and close return at once.
 */
package tools;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Wrapper around javax.microedition.media to play simple wav/midi files. */
public final class SoundPlayer {
  private Player player;
  private int volume = 100;
  public SoundPlayer( String sndFile, int fileType, int loopCount ) {
    player = null;
    try {
      // fileType indexes this array: 0 for MIDI and 1 for WAV.
      String fileTypes[] = { "audio/midi", "audio/x-wav" };
      player = Manager.createPlayer( getClass().getResourceAsStream( sndFile ), fileTypes[fileType]);
      player.realize();
      player.prefetch();
      player.setLoopCount( loopCount );
      setVolume( volume );
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
  }
  public final void play() {
    if ( player == null ) return;
    try {
      player.start();
    }
    catch( MediaException me ) {
      me.printStackTrace();
    }
  }
  public final void stop() {
    if ( player == null ) return;
    try {
      player.stop();
    }
    catch( MediaException me ) {
      me.printStackTrace();
    }
  }
  public final void close() {
    if ( player == null ) return;
    // Resources are released before the player is closed.
    player.deallocate();
    player.close();
  }
  private void setVolume( int newVolume ) {
    try {
      VolumeControl vc=(VolumeControl)player.getControl( "VolumeControl" );
      vc.setLevel( newVolume );
    }
    catch( Exception e ) {
      e.printStackTrace();
    }
  }
}
