/*
 * Base for repositories that hand a wrapped entity to the crawler, which sends it with the shared
 * data message and returns whether crawling should go on. Subclasses implement save(data) from
 * KeyValueRepository and can use the protected helpers, which pass along the artifact id and
 * version from a coordinates generator. There are two generators: one copies id and version from
 * the entity, the other uses a fixed type and a hash of the entity's data.
 */
package com.torrotro.agatha.crawlers.shared.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torrotro.agatha.crawlers.AbstractCrawler;
import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.shared.transform.KeyValueCoordinatesGenerator;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;
import com.torrotro.impact.api.BaseCrawlerMessage;

import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseRepository<C extends AbstractCrawler, E> implements KeyValueRepository<E> {
    protected final C crawler;
    protected final BaseCrawlerMessage dataMessage;

    public BaseRepository(C crawler, BaseCrawlerMessage dataMessage) {
        this.crawler = crawler;
        this.dataMessage = dataMessage;
    }

    /**
     * Sends the map from UMWrappedEntity, so wrap() must already have run or getWrappedData()
     * yields null; a CrawlerWorkException from the generator's methods propagates to the caller.
     */
    protected boolean save(UMWrappedEntity<E> umData, KeyValueCoordinatesGenerator generator) throws CrawlerWorkException {
        return crawler.sendCrawledDataAndDecideToContinue(dataMessage, umData.getWrappedData(), umData.getDataSourceType(), generator.artifactId(), generator.version());
    }

    /**
     * Same as save, but also hands the crawler a Reader with the stream content; this method only
     * passes the Reader on and never reads it.
     */
    protected boolean saveWithStream(UMWrappedEntity<E> umdata, Reader streamData, KeyValueCoordinatesGenerator generator) throws CrawlerWorkException {
        return crawler.sendCrawledDataStreamAndDecideToContinue(dataMessage, umdata.getWrappedData(), streamData, umdata.getDataSourceType(), generator.artifactId(), generator.version());
    }

    /**
     * Takes the coordinates straight from the entity, so setId and setVersion must be called first
     * or both values are null.
     */
    public static class DefaultKeyValueCoordinatesGenerator<E> implements KeyValueCoordinatesGenerator {
        private final UMWrappedEntity<E> umData;

        public DefaultKeyValueCoordinatesGenerator(UMWrappedEntity<E> umData) {
            this.umData = umData;
        }

        @Override
        public String artifactId() {
            return umData.getId();
        }

        @Override
        public String version() {
            return umData.getVersion();
        }
    }

    /**
     * Coordinates for field data: the artifact id is always the constant "fields" and the version
     * is a hash of the entity's data, so identical data gives the same version.
     */
    public static class FieldsKeyValueCoordinatesGenerator<C extends AbstractCrawler, E> implements KeyValueCoordinatesGenerator {
        private final UMWrappedEntity<E> umData;
        private final C crawler;
        private static final String TYPE = "fields";
        private static final String HASH_ALGORITHM = "SHA-1";
        private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

        public FieldsKeyValueCoordinatesGenerator(UMWrappedEntity<E> umData, C crawler) {
            this.umData = umData;
            this.crawler = crawler;
        }

        @Override
        public String artifactId() {
            return TYPE;
        }

        @Override
        public String version() throws CrawlerWorkException {
            try {
                // Only the unwrapped data is serialized, with the crawler's own Jackson mapper, so
                // the hash depends on that mapper's output.
                String json = crawler.getMapper().writeValueAsString(umData.getData());
                final MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
                // Signum 1 keeps the 20-byte SHA-1 digest non-negative; toString(16) drops leading
                // zeros, so a digest whose first byte is 0x0a gives a string that starts with "a"
                // and is shorter than 40 characters.
                return new BigInteger(1, md.digest(json.getBytes(UTF8_CHARSET))).toString(16);
            } catch (NoSuchAlgorithmException | JsonProcessingException e) {
                throw new CrawlerWorkException(e);
            }
        }
    }
}
