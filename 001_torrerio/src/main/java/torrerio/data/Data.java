package torrerio.data;

/**
 * An element that a DataAdapter describes and that Slices can contain. Each Slice owns one bit of
 * sliceMembershipInfo.
 */
public interface Data {

	public DataAdapter adapter();

	/** Forgets any values cached for the given slice. */
	public void reset(Slice slice);

	public int sliceMembershipInfo();
	public void setSliceMembershipInfo(int info);
}
