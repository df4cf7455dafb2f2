// Stand-in for the ad SDK's reward item, handed to a listener's onRewarded when a rewarded ad is
// watched to its end. The project reads nothing from it.
package unnamed;

public class RewardItem {
}
