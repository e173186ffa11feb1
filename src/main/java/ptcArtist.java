/**
 * Names the artist-mode page, pt?mode=artist, as this servlet's target.
 */
public class ptcArtist extends ptc {
	
  public String getTarget() {
	return "pt?mode=artist";
  }
}
