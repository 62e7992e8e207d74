/*
 * Limits a tour download to the assets needed to begin the visit. These are the assets of the root
 * introduction stop, of the stops up to two connection levels below it, and of one stop matched by
 * an introduction keycode. Those assets become REQUIRED and only they count toward the reported
 * size. The remaining DEFAULT assets are ranked by media type in updatePriorityQueue. Stop and
 * plain lists are reset to DEFAULT, so all of their assets are ranked by format, while application
 * assets are all required.
 */
package com.aldenor.orpheodroidcontroller.download.process;

import com.aldenor.orpheodroidcontroller.download.bg.AssetPriority;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.InfoDownload;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.ArrayList;
import java.util.List;

public class ProgressiveDownloadProcess extends DownloadProcess {

    @Override
    public InfoDownload computeTourAssetsInfos(List<DownloadAsset> downloadAssetList, Tour tour) {

        // Ids of the stops treated as required. A stop reached through two connections appears
        // twice, but countedAssetIds keeps sizes from being counted twice.
        List<String> sonIds = new ArrayList<>();

        String introductionStopId = tour.getTourMetaData().getRootStopRef().getId();

        // add first introduction stop
        sonIds.add(introductionStopId);

        // add the n sons of the introduction stop
        this.searchSons(tour, introductionStopId, 0, DEPTH_SEARCH_REQUIRED_ASSET_TOUR, sonIds);

        // -1 means no introduction keycode. The theme property gives the default, and a tour
        // property can override it.
        int keycode = -1;
        // The property is looked up again only when it is not null, so no null is assigned to the
        // int.
        if (ThemeManager.getInstance().getProperty("theme_intro_poi") != null) {
            keycode = ThemeManager.getInstance().getProperty("theme_intro_poi");
        }

        if (tour.getTourMetaData() != null &&
                tour.getTourMetaData().getPropertySet() != null &&
                tour.getTourMetaData().getPropertySet().getList() != null) {
            for (Property property : tour.getTourMetaData().getPropertySet().getList()) {
                // Names are compared in lower case; if several properties match, the last one
                // wins.
                if (property.getName().toLowerCase().equals("tour_poi_introduction_keycode")) {
                    // A value that is not a number makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here.
                    keycode = Integer.parseInt(property.getProperty());
                }
            }
        }

        // Fallback solution to add the first poi of the route
        if (keycode != -1) {
            // Only the first stop whose keycode string equals the number adds its id: keycode 12
            // matches "12" but not "012".
            if (tour.getStopList() != null) {
                for (Stop stop : tour.getStopList()) {
                    String stopKeycode = TourMLManager.getInstance().getProperty(stop, "keycode");
                    if (stopKeycode != null && stopKeycode.equals(keycode + "")) {
                        sonIds.add(stop.getId());
                        break;
                    }
                }
            }
        }

        int nbAsset = 0;
        int sizeToDownload = 0;
        // Keeps one asset from being counted twice when several required stops reference it, or
        // when a stop id repeats in sonIds. Its priority is still set each time.
        List<String> countedAssetIds = new ArrayList<>();

        // search assets to download
        if (tour.getStopList() != null) {
            for (Stop stop : tour.getStopList()) {
                // loop the sonsList to add every stop matching to an id
                for (String sonId : sonIds) {
                    // Every stop is checked against every son id, so a repeated id repeats the
                    // asset scan for that stop.
                    if (stop.getId().contentEquals(sonId) && stop.getAssetRefList() != null) {

                        // add stop's asset list
                        for (AssetRef assetRef : stop.getAssetRefList()) {
                            for (DownloadAsset asset : downloadAssetList) {
                                // The break stops at the first DownloadAsset with this id, so any
                                // later duplicates are not marked.
                                if (asset.getAsset().getId().equals(assetRef.getId())) {
                                    asset.setPriority(AssetPriority.REQUIRED);
                                    if (!countedAssetIds.contains(asset.getAsset().getId())) {
                                        countedAssetIds.add(asset.getAsset().getId());
                                        sizeToDownload += asset.getTotalFileSize();
                                        nbAsset++;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Assets no required stop references keep the priority they came in with; only those at
        // DEFAULT are ranked by media format.
        this.updatePriorityQueue(downloadAssetList);

        // The whole list is returned, but the size and count cover only the REQUIRED assets.
        return new InfoDownload(downloadAssetList, sizeToDownload, nbAsset);
    }

    @Override
    public InfoDownload computeStopAssetsInfos(List<DownloadAsset> downloadAssetList) {
        // Resetting every asset to DEFAULT lets updatePriorityQueue rank all of them by format,
        // while the size and count still cover the whole list.
        long sizeToDownload = 0;
        int nbAsset = downloadAssetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : downloadAssetList) {
                downloadAsset.setPriority(AssetPriority.DEFAULT);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(downloadAssetList);

        return new InfoDownload(downloadAssetList, sizeToDownload, downloadAssetList.size());
    }

    @Override
    public InfoDownload computeApplicationAssetsInfos(List<DownloadAsset> downloadAssetList) {
        // Application assets are all REQUIRED, the same as in the complete strategy.
        int sizeToDownload = 0;
        int nbAsset = downloadAssetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : downloadAssetList) {
                downloadAsset.setPriority(AssetPriority.REQUIRED);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(downloadAssetList);

        return new InfoDownload(downloadAssetList, sizeToDownload, downloadAssetList.size());
    }

    @Override
    public InfoDownload computeAssetsInfos(List<DownloadAsset> assetList) {

        int sizeToDownload = 0;
        int nbAsset = assetList.size();

        if (nbAsset > 0) {
            for (DownloadAsset downloadAsset : assetList) {
                // As with stops, every asset is reset to DEFAULT and ranked only by media format.
                downloadAsset.setPriority(AssetPriority.DEFAULT);
                sizeToDownload += downloadAsset.getTotalFileSize();
            }
        }

        this.updatePriorityQueue(assetList);

        return new InfoDownload(assetList, sizeToDownload, assetList.size());
    }

    /**
     * Depth-first walk. It adds the destination of each connection leaving stopId, then recurses
     * into those destinations while indexPreviousSearch is below numberSearch. With a start of 0
     * and a limit of 1, the first level adds the sons and the second adds the grandsons, then it
     * stops. No visited set is kept, so a cycle within that depth adds ids again, but the depth
     * limit still ends the recursion.
     */
    private void searchSons(Tour tour, String stopId, int indexPreviousSearch, int numberSearch, List<String> sonIds) {

        List<String> newSonsIds = new ArrayList<>();

        for (Connection connection : tour.getConnectionList()) {
            if (connection.getSrcId().contentEquals(stopId)) {
                sonIds.add(connection.getDestId());
                newSonsIds.add(connection.getDestId());
            }
        }

        // Recursion stops when a stop has no outgoing connections or the depth limit is reached.
        if (newSonsIds.size() > 0 && indexPreviousSearch < numberSearch) {

            int indexPreviousResearchUpdate = indexPreviousSearch + 1;

            for (int i = 0; i < newSonsIds.size(); i++) {
                searchSons(tour, newSonsIds.get(i), indexPreviousResearchUpdate, numberSearch, sonIds);
            }
        }
    }

}
