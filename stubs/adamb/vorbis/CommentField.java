// Stand-in for adamb.vorbis.CommentField of the Vorbis comment library that no registry serves:
// one comment of an Ogg Vorbis file, with only the members that TalneBex reads.
package adamb.vorbis;

public class CommentField
{
	public String name;
	public String value;

	public CommentField(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
