package org.apache.lucene.benchmark.byTask.feeds;

import java.io.IOException;

import org.apache.lucene.facet.associations.CategoryAssociationsContainer;

/**
 * Source of facets content. A {@link FacetSource} is responsible for generating
 * {@link CategoryAssociationsContainer}s for documents for the purpose of
 * faceted indexing.
 */
public abstract class FacetSource extends ContentItemsSource {
  
  /**
   * Returns the next facets content item in the source.
   */
  public abstract CategoryAssociationsContainer getNextFacets(CategoryAssociationsContainer facets)
      throws NoMoreDataException, IOException;
  
  /**
   * Statistics are printed before the parent reset runs, and the current config is re-applied to
   * this source first.
   */
  @Override
  public void resetInputs() throws IOException {
    printStatistics("facets");
    setConfig(getConfig());
    super.resetInputs();
  }
  
}
