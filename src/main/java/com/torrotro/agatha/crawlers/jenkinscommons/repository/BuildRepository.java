/*
 * Saves a converted build, streaming its console output alongside the entity data.
 */
package com.torrotro.agatha.crawlers.jenkinscommons.repository;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkinscommons.BaseJenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkinscommons.transform.models.BuildUM;
import com.torrotro.agatha.crawlers.shared.repository.BaseRepository;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.io.Reader;

public class BuildRepository extends BaseRepository<BaseJenkinsCrawler, BuildUM> {

    public BuildRepository(BaseJenkinsCrawler crawler, BaseCrawlerMessage dataMessage) {
        super(crawler, dataMessage);
    }

    @Override
    public boolean save(UMWrappedEntity<BuildUM> umData) throws CrawlerWorkException {
        // The console output comes from the raw map that BuildConverter fills under consoleOutput
        // and must be a Reader or the cast fails; storage keys come from a default generator built
        // from the same wrapped entity.
        Reader consoleOutput = (Reader) umData.getData().getOther().getRaw().get("consoleOutput");
        return saveWithStream(umData, consoleOutput, new DefaultKeyValueCoordinatesGenerator<>(umData));
    }
}
