/*
 * Forwards each broadcast to the onNetworkChanged method of the activity given at construction,
 * choosing the cast by the host's type. The Context passed to onReceive is not used. With the
 * no-argument constructor the host stays null, no type test matches and nothing happens.
 */
package tools.soft.safegallerylock.splash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tools.soft.safegallerylock.gallery.gallerylock.LoginActivity;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.splash.ExitActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    Context host;

    public NetworkChangeReceiver(){
    }

    public NetworkChangeReceiver(Context context){
        host = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(host instanceof MainActivity){
            ((MainActivity)host).onNetworkChanged();
        }else if(host instanceof ExitActivity){
            ((ExitActivity)host).onNetworkChanged();
        }else if(host instanceof LoginActivity){
            ((LoginActivity)host).onNetworkChanged();
        }
    }
}
