// Stand-in for adamb.vorbis.VorbisIO of the Vorbis comment library that no registry serves. It
// reads the comments for real by handing on to org.gagravarr:vorbis-java-core.
package adamb.vorbis;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.gagravarr.vorbis.VorbisFile;

public class VorbisIO
{
	public static VorbisCommentHeader readComments(File file) throws IOException
	{
		VorbisCommentHeader header = new VorbisCommentHeader();
		VorbisFile vorbis = new VorbisFile(file);
		try
		{
			for(Map.Entry<String, List<String>> comment : vorbis.getComment().getAllComments().entrySet())
			{
				for(String value : comment.getValue())
					header.fields.add(new CommentField(comment.getKey(), value));
			}
		}
		finally
		{
			vorbis.close();
		}
		return header;
	}
}
