/**
 * Names the search-mode page, pt?mode=search, as this servlet's target.
 */
public class ptcSearch extends ptc {
	
  public String getTarget() {
	return "pt?mode=search";
  }
}
