package cn.uc.gamesdk.example;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Commands;

import org.junit.Test;

/** A game's calls: login through the form, its sid, and a payment that the billing stand-in leaves unpaid. */
public class ExampleGame extends Framework {
    @Test
    public void play() throws Exception {
        Answer login = invoke(Commands.Login, null);
        logIn(openSdkUi(), "player1", "secret");
        login.await();
        invoke(Commands.GetSid, null);
        Bundle pay = new Bundle();
        pay.putFloat("amount", 6);
        invoke(Commands.Pay, pay).await();
    }
}
