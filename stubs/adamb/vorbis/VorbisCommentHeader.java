// Stand-in for adamb.vorbis.VorbisCommentHeader of the Vorbis comment library that no registry
// serves: the comments of an Ogg Vorbis file, with only the members that TalneBex reads.
package adamb.vorbis;

import java.util.ArrayList;
import java.util.List;

public class VorbisCommentHeader
{
	public List<CommentField> fields = new ArrayList<CommentField>();
}
