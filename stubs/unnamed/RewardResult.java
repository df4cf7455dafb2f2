// Stand-in for the ad SDK's reward result, handed to a RewardCallback after a rewarded show.
package unnamed;

public class RewardResult {
    private final boolean m_success;

    public RewardResult(boolean success) {
        m_success = success;
    }

    public boolean isSuccess() {
        return m_success;
    }
}
