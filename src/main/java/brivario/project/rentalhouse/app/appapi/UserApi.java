/*
 * Sends the user's nickname, signature and area to the User/Update action through AppApi.post,
 * blocking the calling thread until the reply arrives.
 */
package brivario.project.rentalhouse.app.appapi;

public class UserApi {
    public static AppApi.AppApiResponse updateUserInfo(String nickName, String signature, String area) {
        return AppApi.post("User/Update", "NickName", nickName, "Signature", signature, "Area", area);
    }
}
