// Stand-in for the ad SDK's ad session: the ad source (network) that served an ad.
package unnamed;

public class AdSession {
    private final int m_sourceId;

    public AdSession(int sourceId) {
        m_sourceId = sourceId;
    }

    public int getSourceId() {
        return m_sourceId;
    }
}
