/*
 * Signs the textbook SDK in against the given server, prints the signed-in user, the visitor flag
 * and the files root, then fetches the textbook list and prints one line per book. The wait for
 * isLogin comes before queryTextBook so the request runs in a signed-in session.
 */
package com.example.host;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.model.TextBookModel;
import com.dorlavio.core.libnet.PEPHttpManager;

import java.util.HashMap;

import standin.StubServer;

/**
 * T: the textbook SDK's start, as a host calls it: PepApp.init with the app key and the
 * service's base URL (here the stand-in on 127.0.0.1), then the signed-in state and the
 * textbook centre's first page.
 */
class TextbookExample {

    static void run(HostActivity host, StubServer server) throws Exception {
        PepApp.init(host.getApplication(), "example-app-key", server.baseUrl());
        ExampleHost.waitFor(PepApp::isLogin, "the textbook sign-in");
        System.out.println("[host] textbook SDK signed in: " + PepApp.isLogin() + ", user " + PepApp.getCurrentUserId()
                + ", visitor " + PepApp.isVisitor() + ", files in " + PepApp.getRootPath());

        // Sent with no query parameters; execute blocks until the reply arrives.
        TextBookModel page = PEPHttpManager.getInstance().getService(PepApiService.class)
                .queryTextBook(new HashMap<>()).execute().body();
        // A show value of 1 is printed as free to download, and any other value as needing
        // activation.
        for (TextBookModel.DataBean.ListBean book : page.data.list) {
            System.out.println("[host] textbook " + book.id + " " + book.name
                    + (book.detail.show == 1 ? ": free to download" : ": needs activation"));
        }
    }
}
