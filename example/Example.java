/*
 * Runs the SDK end to end against an in-process OpenPlatform. It registers three users and their
 * follow links, passes the server's base URL to DySDK through the dysdk.url property, and trades a
 * code for alice's token. That token then reads her profile, fans and followings.
 */
import com.github.melredex.bytedance.DySDK;
import douyin.OpenPlatform;

public class Example {

    public static void main(String[] args) throws Exception {
        final OpenPlatform platform = new OpenPlatform("key", "secret");
        platform.addUser("alice", "Alice");
        platform.addUser("bob", "Bob");
        platform.addUser("carol", "Carol");
        platform.follow("bob", "alice");
        platform.follow("carol", "alice");
        platform.follow("alice", "bob");
        // The property is set before the DySDK is built.
        System.setProperty("dysdk.url", platform.start());
        final DySDK sdk = new DySDK("key", "secret");
        System.out.println(sdk.getOAuthUrl("https://app.example/callback"));
        final String token = sdk.getAccessToken(platform.authorize("alice")).getAccessToken();
        System.out.println(sdk.getUserInfo(token, "alice"));
        // With the follows above, alice's fans are bob then carol, and her only following is bob.
        System.out.println(sdk.getFanList(token, "alice", 0, 10));
        System.out.println(sdk.getFollowingList(token, "alice", 0, 10));
        platform.stop();
    }
}
