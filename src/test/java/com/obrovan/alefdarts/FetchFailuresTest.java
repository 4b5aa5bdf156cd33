package com.obrovan.alefdarts;

import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.DisciplinesTask;
import app.account.ManageTeamRequestsTask;
import app.account.RanksTask;
import app.account.StatisticsTask;
import app.account.TeamRequestsTask;

public class FetchFailuresTest extends AppTestBase {
    /** A fetch ends quietly, not with an exception that kills the app, when its server fails. */
    @Test
    public void fetchesEndQuietlyWhenTheServerIsDownOrAnswersNoJson() throws Exception {
        String server = failingServer();
        for (String path : List.of("/down", "/maintenance")) {
            List<AsyncTask> tasks = List.of(new DisciplinesTask(), new RanksTask(), new StatisticsTask(),
                    new TeamRequestsTask(), new ManageTeamRequestsTask());
            for (AsyncTask task : tasks) {
                String[] params = {server + path, "teamId=1"};
                assertNull(task.getClass().getSimpleName() + " " + path,
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get(10, TimeUnit.SECONDS));
            }
        }
    }
}
