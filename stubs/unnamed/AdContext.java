// Stand-in for the ad SDK's ad context: the ad position an event belongs to.
package unnamed;

public class AdContext {
    private final int m_positionId;

    public AdContext(int positionId) {
        m_positionId = positionId;
    }

    public int getPositionId() {
        return m_positionId;
    }
}
